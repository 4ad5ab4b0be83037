/*
 * Stand-in for the platform's configuration model parser: it reads a small XML form with the
 * JDK's DOM parser. <model> holds <table name ref> elements; a table holds <field name types
 * nullable>, <index name fields unique clustered key>, <hash fields> (separators), <hashref
 * fields> (independent separators) and nested <table name>; fields are comma-separated names.
 */
package com._1c.dmf.v8.example;

import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.Index;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.v8.integration.IConfigurationModelParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Parser of configuration models in XML.
 */
public class XmlConfigurationModelParser implements IConfigurationModelParser {
    @Override
    public ConfigurationModel parse(final InputStream inputStream) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)
                    .getDocumentElement();
            EntitiesModel model = new EntitiesModel();
            for (Element table : children(root, "table")) {
                model.addEntity(readEntity(table, model, null), Integer.parseInt(table.getAttribute("ref")));
            }
            return new ConfigurationModel(model);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("cannot parse configuration model", e);
        }
    }

    private Entity readEntity(final Element table, final EntitiesModel model, final Entity parent) {
        Entity entity = new Entity(table.getAttribute("name"), model, parent);
        for (Element field : children(table, "field")) {
            entity.getAttributes().add(new Attribute(field.getAttribute("name"), field.getAttribute("types"),
                    flag(field, "nullable")));
        }
        for (Element index : children(table, "index")) {
            entity.getIndexes().add(new Index(index.getAttribute("name"), fields(entity, index),
                    flag(index, "unique"), flag(index, "clustered"), flag(index, "key")));
        }
        for (Element hash : children(table, "hash")) {
            fields(entity, hash).forEach(attribute -> entity.getSeparators().add(new SeparatorInfo(attribute)));
        }
        for (Element hashRef : children(table, "hashref")) {
            fields(entity, hashRef).forEach(attribute ->
                    entity.getIndependentSeparators().add(new SeparatorInfo(attribute)));
        }
        for (Element nested : children(table, "table")) {
            entity.getNestedEntities().add(readEntity(nested, model, entity));
        }
        return entity;
    }

    /**
     * Finds the table's fields named in the element's comma-separated fields attribute.
     */
    private List<Attribute> fields(final Entity entity, final Element element) {
        return Arrays.stream(element.getAttribute("fields").split(","))
                .map(String::trim)
                .map(name -> entity.getAttributes().stream()
                        .filter(attribute -> attribute.getName().equals(name))
                        .findFirst()
                        .orElseThrow(() -> new IllegalArgumentException(
                                "table " + entity.getName() + " has no field " + name)))
                .collect(Collectors.toList());
    }

    private boolean flag(final Element element, final String name) {
        return Boolean.parseBoolean(element.getAttribute(name));
    }

    private List<Element> children(final Element parent, final String tagName) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(tagName)) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
